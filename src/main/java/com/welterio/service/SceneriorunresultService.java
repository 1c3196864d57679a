/*
 * Maps the /sceneriorunresult routes onto SceneriorunresultDao calls and returns the DAO's Rows or
 * Items as XML. Every handler constructs its own DAO from the request's URI and headers, so no DAO
 * state survives from one request to the next. The GET handlers trap all exceptions and answer
 * with a failure payload from TemplateUtility. The POST handlers set the trimmed body on a DAO,
 * post it and read back the modified rows, trapping only authentication and DAO exceptions.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SceneriorunresultDao;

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
 * Every endpoint builds a new SceneriorunresultDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/sceneriorunresult")
public class SceneriorunresultService {

	static Log logger = LogFactory.getLog(SceneriorunresultService.class);
	/**
	 * Holds the current request's URI, including any {id} segment and query string. It is the only
	 * route by which those values reach the DAO from the GET handlers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunresultRows() {
    	Rows rows = null;
        try {
			// Constructing the DAO inside the try means even a constructor failure is converted
			// into a failure Rows.
			rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultRows();
		} catch (AuthenticationException ae) {
			// Listed before the general Exception clause so an authentication failure gets its own
			// branch. It is printed but not written to the logger.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// With the message "bad id", this logs "Error calling getSceneriorunresultRows()bad
			// id". A null message is appended as the text "null".
			logger.info("Error calling getSceneriorunresultRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form route returns Items, so failures go through getFailedItemMessage instead of
	 * getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getSceneriorunresultForm(){
		Items items = null;
		try {
			items = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunresultRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same getSceneriorunresultRows as /rows. Whatever distinguishes a single record
	 * depends on the DAO, not on this handler.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunresultRecord() {
    	Rows rows = null;
        try {
			rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunresultRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunresultUpdate() {
    	Rows rows = null;
        try {
			rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunresultUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter arguments are bound here. The DAO receives them, if any, only through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSceneriorunresultRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSceneriorunresultRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Like the other {id} routes, this never reads the id itself and passes the whole request
	 * context on.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSceneriorunresultSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSceneriorunresultRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * A GET route that calls the DAO's delete method, with the same catch-all conversion of errors
	 * into a failure Rows.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunresultRowDeleted() {
    	Rows rows = null;
        try {
			rows = new SceneriorunresultDao(uriInfo,header).getSceneriorunresultRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunresultRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Catches a narrower set of exceptions than the GET routes. Unchecked exceptions, such as one
	 * from a null body, are not turned into a failure Rows.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSceneriorunresult(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		SceneriorunresultDao dao = new SceneriorunresultDao(info, headers);
			// If the body field is absent, body is null and trim throws NullPointerException
			// before the DAO sees anything.
			dao.setPostXml(body.trim());
			// This must follow setPostXml on the same dao, and the modified rows are read only
			// after it returns.
			dao.postSceneriorunresultContainer();
			rows = dao.getSceneriorunresultRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * The multipart counterpart of /post, with the body bound by Jersey's FormDataParam and an
	 * identical flow.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSceneriorunresult(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		SceneriorunresultDao dao = new SceneriorunresultDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postSceneriorunresultContainer();
			rows = dao.getSceneriorunresultRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
