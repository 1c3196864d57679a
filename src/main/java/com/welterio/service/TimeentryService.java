/*
 * Exposes /timeentry over HTTP by creating one TimeentryDao per request and returning its result
 * as XML. Read handlers take the request URI and headers from fields JAX-RS injects. The POST
 * handlers receive them as parameters, push the trimmed body field into the Dao, call
 * postTimeentryContainer, then return getTimeentryRowModified from the same object. Exceptions are
 * caught and returned as a failure result: by a catch-all on GET, and only for
 * AuthenticationException and DaoException on POST.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TimeentryDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST resource under /timeentry. Every handler constructs a new TimeentryDao from the request's
 * URI and headers. Caught failures other than authentication are answered with the failure
 * message.
 */
@Path("/timeentry")
public class TimeentryService {

	static Log logger = LogFactory.getLog(TimeentryService.class);
	/**
	 * These fields feed only the GET handlers; both POST handlers use their own injected uriInfo
	 * and headers parameters.
	 */
	@Context
	UriInfo uriInfo;
	@Context 
	HttpHeaders header;
	
	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTimeentryRows(){
		Rows rows=null;
				try {
					// The Dao is constructed within the try block, so construction failures are
					// handled by the same catches as the read.
					TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
					rows=timeentryDao.getTimeentryRows();
				} catch (AuthenticationException e) {
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// Other failures are logged at info level.
					logger.info("Error calling getTimeentryRows()"+e.getMessage());
					// The failure result is built from the exception message alone; the exception
					// type is not passed along.
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)
	public Items getTimeentryForm(){
	  // Returns Items, so failures go through getFailedItemMessage; the log label is
	  // getTimeentryRecord() rather than this method's name.
	  Items items=null;
      try {
			TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
			items=timeentryDao.getTimeentryForm();
		} catch (AuthenticationException e) {
			items=new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			logger.info("Error calling getTimeentryRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
		return items;
		
	}
	
	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTimeentryRecord(){
           // Calls the same getTimeentryRows as /rows; {id} is not bound here, and the Dao can see
           // it only through uriInfo.
           Rows rows=null;
			try {
						TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
						rows=timeentryDao.getTimeentryRows();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTimeentryRecord()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
			return rows;
		
	}
	
	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTimeentryUpdate(){
           // Reached by GET with no body; getTimeentryRowUpdated has only the Dao's URI and
           // headers to work with.
           Rows rows=null;
           try {
						TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
						rows=timeentryDao.getTimeentryRowUpdated();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTimeentryUpdate()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
	      return rows;
	
	}
	
	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTimeentryRowsByFilter(){
           // Any filter values must travel in the URI or headers, since the handler declares no
           // parameters.
           Rows rows=null;
           try {
						TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
						rows=timeentryDao.getTimeentryByFilter();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTimeentryRowsByFilter()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
           return rows;
	
	}
	
	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTimeentrySummaryRows(){
		Rows rows=null;
				try {
					TimeentryDao timeentryDao=new TimeentryDao(uriInfo,header);
					rows=timeentryDao.getTimeentrySummaryRows();
				} catch (AuthenticationException e) {
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// Uses the /rows handler's log label, so the two are indistinguishable in the
					// log.
					logger.info("Error calling getTimeentryRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postTimeentry(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TimeentryDao timeentryDao=new TimeentryDao(uriInfo,headers);
			// A request without the body form field gives a null bodyMessage, and the
			// NullPointerException from trim() escapes both catches.
			timeentryDao.setPostXml(bodyMessage.trim());
			// Must run after setPostXml and before getTimeentryRowModified, all on this Dao, since
			// only this instance was given the body.
			timeentryDao.postTimeentryContainer();
			rows=timeentryDao.getTimeentryRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			// No catch-all follows, so runtime exceptions other than these two are not converted
			// into a failure result.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
	/**
	 * Multipart variant of /post; Jersey's FormDataParam supplies the body part, after which the
	 * steps match /post.
	 */
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postFormDataTimeentry(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormDataParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TimeentryDao timeentryDao=new TimeentryDao(uriInfo,headers);
			timeentryDao.setPostXml(bodyMessage.trim());
			timeentryDao.postTimeentryContainer();
			rows=timeentryDao.getTimeentryRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
}
